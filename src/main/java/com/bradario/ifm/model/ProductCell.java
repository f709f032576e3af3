/*
 * An entry of products.json, with its id, its kind and the name of its JSON file.
 */
package com.bradario.ifm.model;

public class ProductCell {

    private int id;
    private ProductCellType type;
    private String json;

    public int getId() {
        return id;
    }

    public ProductCellType getType() {
        return type;
    }

    public String getJson() {
        return json;
    }
}
