package com.pelnodor.neo.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the table, selection and arguments of a provider query or delete. Each where clause is
 * ANDed to the ones before it and its arguments follow theirs; an empty clause adds nothing.
 */
public class SelectionBuilder {

	private String table = null;
	private final StringBuilder selection = new StringBuilder();
	private final ArrayList<String> selectionArgs = new ArrayList<String>();

	public SelectionBuilder table(String table) {
		this.table = table;
		return this;
	}

	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (this.selection.length() > 0) {
			this.selection.append(" AND ");
		}
		this.selection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			this.selectionArgs.addAll(Arrays.asList(selectionArgs));
		}
		return this;
	}

	public String getSelection() {
		return selection.toString();
	}

	public String[] getSelectionArgs() {
		return selectionArgs.toArray(new String[selectionArgs.size()]);
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		return db.query(table, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(table, getSelection(), getSelectionArgs());
	}
}
