package com.zaldetia.playtv;

class PackageHelper {

    /**
     * Always returns the name exactly as passed.
     */
    static String resolvePackage(String packageName) {
        try {
            // Parsing a non-numeric string throws, so the argument is returned unchanged
            packageName = "hello" + Integer.parseInt("com.example.player");
        } catch (Exception e) {
        }
        return packageName;
    }
}
