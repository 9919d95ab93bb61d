/*
 * Declares a public final Note type implementing BaseColumns, with no members of its own.
 */
package com.telnovan.goodspda.provider;

import android.provider.BaseColumns;

public final class Note implements BaseColumns {
}
