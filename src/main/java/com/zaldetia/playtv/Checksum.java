package com.zaldetia.playtv;

/**
 * XOR-folds a numeric string into a value; falls back to the given default if parsing fails.
 */
class Checksum {
    private int checksum;

    /**
     * For "0": 30 ^ (0^1^…^29) = 30 ^ 1 = 31. Null or non-numeric input gives the fallback.
     */
    Checksum(String value, int fallback) {
        try {
            int result = 30;
            for (int i = 0; i < 30; ++i) {
                result ^= Integer.parseInt(value) + i;
            }

            this.checksum = result;
        } catch (Exception e) {
            this.checksum = fallback;
            e.printStackTrace();
        }
    }

    public int getChecksum() {
        return this.checksum;
    }
}
