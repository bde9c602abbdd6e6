/*
 * Declares an empty public class in this package, with no members.
 */
package com.evledor.user03.rce;

public class AppCompatActivity {
}
