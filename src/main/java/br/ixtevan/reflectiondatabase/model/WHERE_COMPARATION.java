package br.ixtevan.reflectiondatabase.model;

/**
 * Comparison used by Select.where between a column and a value.
 */
public enum WHERE_COMPARATION {
    EQUAL
}
