/*
 * Declares an empty public class that has no fields and no methods of its own.
 */
package com.zaldetia.playtv;

public class Placeholder {
}
