/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorlerio.dorlerio.material.sale;

public class Help {
}
