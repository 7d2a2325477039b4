/*
 * Declares an empty class with no fields or methods.
 */
package com.torsavio.util.product;

public class NewsEntity {
}
