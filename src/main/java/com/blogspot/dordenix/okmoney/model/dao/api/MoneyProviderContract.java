/*
 * Central URI contract for the app's content provider. It takes the authority from the data
 * module's build config and defines the paths, content URIs and MIME type strings for accounts,
 * categories, projects, transactions and photos. It also defines three query paths that are not
 * tables. All of these are registered in one shared UriMatcher, so provider and clients resolve
 * the same integer codes.
 */
package com.blogspot.dordenix.okmoney.model.dao.api;

import android.content.UriMatcher;
import android.net.Uri;

public final class MoneyProviderContract {
    /**
     * The authority is the symbolic name for your provider. To avoid conflicts with other
     * providers, you should use Internet domain ownership (in reverse) as the basis of your
     * provider authority. Recall that incoming Intents can be routed to a particular
     * content provider based on the authority component of the content URI
     */
    public static final String AUTHORITY = com.blogspot.dordenix.okmoney.data.BuildConfig.PROVIDER_AUTHORITY;

    /**
     * Android cursor MIME prefixes for a collection (dir) and a single row (item); each nested
     * class appends the provider name and its table, giving for example
     * vnd.android.cursor.dir/vnd.com.blogspot.dordenix.okmoney.provider.account.
     */
    static final String TABLE_TYPE_PREFIX = "vnd.android.cursor.dir/vnd";
    static final String ITEM_TYPE_PREFIX = "vnd.android.cursor.item/vnd";

    /**
     * Built before the static block runs, because static initializers execute in textual order;
     * match() returns NO_MATCH (-1) for any URI that is not registered below.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each table gets two patterns: the bare path yields TABLE_URI_ID, and path/# (a numeric
        // row id, as in account/5) yields ITEM_URI_ID. Because of this, every code must be
        // distinct across all registrations.
        URI_MATCHER.addURI(AUTHORITY, Account.TABLE, Account.TABLE_URI_ID);
        URI_MATCHER.addURI(AUTHORITY, Account.TABLE + "/#", Account.ITEM_URI_ID);

        URI_MATCHER.addURI(AUTHORITY, Category.TABLE, Category.TABLE_URI_ID);
        URI_MATCHER.addURI(AUTHORITY, Category.TABLE + "/#", Category.ITEM_URI_ID);

        URI_MATCHER.addURI(AUTHORITY, Project.TABLE, Project.TABLE_URI_ID);
        URI_MATCHER.addURI(AUTHORITY, Project.TABLE + "/#", Project.ITEM_URI_ID);

        URI_MATCHER.addURI(AUTHORITY, Transaction.TABLE, Transaction.TABLE_URI_ID);
        URI_MATCHER.addURI(AUTHORITY, Transaction.TABLE + "/#", Transaction.ITEM_URI_ID);

        URI_MATCHER.addURI(AUTHORITY, Photo.TABLE, Photo.TABLE_URI_ID);
        URI_MATCHER.addURI(AUTHORITY, Photo.TABLE + "/#", Photo.ITEM_URI_ID);

        // These query paths are registered only as bare paths, with no per-row variant.
        URI_MATCHER.addURI(AUTHORITY, SQL.CALC_BALANCE_PATH, SQL.CALC_BALANCE_URI_ID);
        URI_MATCHER.addURI(AUTHORITY, SQL.PROBABILITY_PATH, SQL.PROBABILITY_URI_ID);
        URI_MATCHER.addURI(AUTHORITY, SQL.INITIAL_LOAD_PATH, SQL.INITIAL_LOAD_URI_ID);
    }

    /**
     * Codes use one block of ten per table, with the table code ending in 0 and the item code
     * ending in 1; any new table needs an unused pair.
     */
    public static class Account {
        public static final int TABLE_URI_ID = 10;
        public static final int ITEM_URI_ID = 11;

        public static final String TABLE = "account";
        /**
         * The MIME text spells out the provider name literally instead of using AUTHORITY, so it
         * does not follow a change of PROVIDER_AUTHORITY.
         */
        public static final String TABLE_TYPE = TABLE_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;
        public static final String ITEM_TYPE = ITEM_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;

        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    public static class Category {
        public static final int TABLE_URI_ID = 20;
        public static final int ITEM_URI_ID = 21;

        public static final String TABLE = "category";
        public static final String TABLE_TYPE = TABLE_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;
        public static final String ITEM_TYPE = ITEM_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;

        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    public static class Project {
        public static final int TABLE_URI_ID = 30;
        public static final int ITEM_URI_ID = 31;

        public static final String TABLE = "project";
        public static final String TABLE_TYPE = TABLE_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;
        public static final String ITEM_TYPE = ITEM_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;

        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    public static class Transaction {
        public static final int TABLE_URI_ID = 40;
        public static final int ITEM_URI_ID = 41;

        /**
         * The table name is spelled tranzaction, and the URI, the matcher patterns and both MIME
         * types all use that spelling.
         */
        public static final String TABLE = "tranzaction";
        public static final String TABLE_TYPE = TABLE_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;
        public static final String ITEM_TYPE = ITEM_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;

        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    public static class Photo {
        public static final int TABLE_URI_ID = 50;
        public static final int ITEM_URI_ID = 51;

        public static final String TABLE = "photo";
        public static final String TABLE_TYPE = TABLE_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;
        public static final String ITEM_TYPE = ITEM_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + TABLE;

        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    /**
     * Endpoints that are not tables, numbered from 1000 so their codes stay clear of the per-table
     * ones; only collection MIME types are defined for them.
     */
    public static class SQL {
        public static final int CALC_BALANCE_URI_ID = 1000;
        public static final int PROBABILITY_URI_ID = 1001;
        public static final int INITIAL_LOAD_URI_ID = 1002;

        public static final String CALC_BALANCE_PATH = "sql_balance";
        public static final String CALC_BALANCE_TYPE = TABLE_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + CALC_BALANCE_PATH;

        public static final String PROBABILITY_PATH = "sql_probability";
        public static final String PROBABILITY_TYPE = TABLE_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + PROBABILITY_PATH;

        public static final String INITIAL_LOAD_PATH = "initial_load";
        public static final String INITIAL_LOAD_TYPE = TABLE_TYPE_PREFIX + ".com.blogspot.dordenix.okmoney.provider." + INITIAL_LOAD_PATH;

        public static final Uri URI_CALC_BALANCE = Uri.parse("content://" + AUTHORITY + "/" + CALC_BALANCE_PATH);
        public static final Uri URI_PROBABILITY = Uri.parse("content://" + AUTHORITY + "/" + PROBABILITY_PATH);
        public static final Uri URI_INITIAL_LOAD = Uri.parse("content://" + AUTHORITY + "/" + INITIAL_LOAD_PATH);
    }

    public MoneyProviderContract() {}
}
