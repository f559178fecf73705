/*
 * Holds one static method, which returns at once when called and changes no state.
 */
package com.cyderel.classicmania24;

public class oleadas {
    public static void generaEnemigos() {
    }
}
