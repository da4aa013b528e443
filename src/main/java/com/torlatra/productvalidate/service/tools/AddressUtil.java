/*
 * Maps province, city and district names to a row id in the bundled city table, copying the
 * database out of assets on first use. Lookups run from the most specific to the least specific
 * and stop at the first hit.
 */
package com.torlatra.productvalidate.service.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.service.DBHelper;
import com.torlatra.productvalidate.ui.MyCpzsApp;

import java.io.IOException;

/**
 * Looks located names up in the bundled city table.
 */
public class AddressUtil {
	private static final String MUNICIPALITIES = "北京市,上海市,天津市,重庆市,";

	public static boolean isMunicipalities(String province) {
		// Null or empty is never a municipality, and the appended comma makes the name end where a
		// listed entry ends.
		return !StringUtils.isEmpty(province) && MUNICIPALITIES.contains(province + ",");
	}

	/**
	 * The id of the row that matches the names most closely: the area row, else the city row, else
	 * the province row; 0 when none matches. Municipalities keep their districts in the city
	 * column.
	 */
	public static int searchCityCodeByName(String province, String city, String district, String address) {
		DBHelper helper = new DBHelper(MyCpzsApp.getInstance(), false);
		try {
			// A failed copy returns 0, the same result as no match.
			helper.createDataBase();
		} catch (IOException e) {
			LogUtil.e("echoLbs", "city database: " + e);
			return 0;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			if (isMunicipalities(province)) {
				// For municipalities, the district is looked up in the city column among rows with
				// no area.
				int id = queryId(db, "province = ? AND city = ? AND area IS NULL", province, district);
				return id != 0 ? id : queryId(db, "province = ? AND city IS NULL AND area IS NULL", province);
			}
			int id = queryId(db, "province = ? AND city = ? AND area = ?", province, city, district);
			if (id == 0) {
				id = queryId(db, "province = ? AND city = ? AND area IS NULL", province, city);
			}
			if (id == 0) {
				id = queryId(db, "province = ? AND city IS NULL AND area IS NULL", province);
			}
			return id;
		} finally {
			helper.close();
		}
	}

	private static int queryId(SQLiteDatabase db, String where, String... args) {
		for (String arg : args) {
			// An empty name skips the query and gives 0, which sends the caller on to the next,
			// broader lookup; an empty district, for example, goes straight to the city row.
			if (StringUtils.isEmpty(arg)) {
				return 0;
			}
		}
		Cursor cursor = db.rawQuery("SELECT id FROM city WHERE " + where, args);
		try {
			// When several rows match, the first row returned is used.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
