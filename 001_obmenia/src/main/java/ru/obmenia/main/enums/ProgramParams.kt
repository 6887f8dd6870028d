/*
 * Every default is a String, even list-like values, so readers must parse typed values themselves.
 */
package ru.obmenia.main.enums

/**
 * Program parameters with their default values.
 */
enum class ProgramParams(val default: String) {
    LANG("rus"),
    THEME("LightTheme"),
    LABEL_PREVIEW_FONT("ArameMono.ttf"),
    LABEL_PREVIEW_LANG("rus"),
    DEFAULT_PRODUCTS_IMAGE_FOLDER("Products"),
    COMPARISON_PRODUCT_IMAGE_BY("PLU"),
    /**
     * Several extensions are packed into one slash-separated string, which callers must split.
     */
    IMAGE_EXTENSION_PRIORITY("jpg/jpeg/png/bmp");
}
