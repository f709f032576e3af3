/*
 * The kind of a products.json entry: a category or a product.
 */
package com.bradario.ifm.model;

public enum ProductCellType {
    CATEGORY, PRODUCT
}
