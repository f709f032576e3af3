/*
 * A document named in a product file, identified by file name only.
 */
package com.bradario.ifm.model;

public class ProductPDF {

    private String name;

    public String getName() {
        return name;
    }
}
