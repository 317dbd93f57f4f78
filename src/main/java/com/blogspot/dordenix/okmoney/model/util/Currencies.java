package com.blogspot.dordenix.okmoney.model.util;

/**
 * The list of all supported currencies with symbols and localised names.
 */
public final class Currencies {
    /**
     * Hide default constructor.
     */
    private Currencies() {
    }

    /**
     * List of all supported currencies.
     */
    public static final String[] CURRENCY_SYMBOLS = {
            "\u20BD",
            "$",
            "\u20AC",
            "\u00A3",
            "\u00A5",
            "\u20B4",
            "\u0420",
            "\u0E3F",
            "\u20A3",
            "\u20A4",
            "\u20AE",
            "\u20AF",
            "\u20B1",
            "\u20B8",
            "\u20B9",
            "\u20BA",
            "\u058F",
            "S",
            "K",
    };

    /**
     * Names of currencies for currency list in UI.
     */
    public static final String[] CURRENCY_NAMES = {
            "Рубль",
            "Доллар",
            "Евро",
            "Фунт",
            "Иена",
            "Гривна",
            "Белорусский рубль",
            "Бат",
            "Франк",
            "Лира",
            "Тугрик",
            "Драхма",
            "Песо",
            "Тенге",
            "Рупи",
            "Турецкая лира",
            "Армянский драм",
            "Узбекский сум",
            "Крона",
    };
}
