/*
 * Models one locally stored contact request row, with an email or phone, first and last name, a
 * status counter, a submission time and the shop credentials saved with it. A new entry is built
 * with the four-argument constructor and written by insertData, which adds the current shop ID and
 * encrypted password from preferences. getSRR reads back one row at a time through the Cursor
 * constructor. After that the caller either soft-deletes the row or raises its status by one
 * through the static helpers, both keyed on the row id.
 */
package com.galtarex.pos2.entities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.galtarex.R;
import com.galtarex.pos2.utils.Helper;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.SQLiteDBHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

public class SRR implements Serializable {

        // Column names
        public static String TABLE_NAME_id = "id";
        public static String TABLE_NAME_first_name = "first_name";
        public static String TABLE_NAME_last_name = "last_name";
        public static String TABLE_NAME_email_phone = "email_phone";
        public static String TABLE_NAME_status = "status";
        public static String TABLE_NAME_submitted_at = "submitted_at";
        public static String TABLE_NAME_shop_id = "shop_id";
        public static String TABLE_NAME_shop_password = "shop_password";
        public static String TYPE_SMS = "sms";
        public static String TYPE_EMAIL = "email";
        private int id;
        private String email_phone;
        private String first_name;
        private String last_name;
        private String submitted_at;
        private String shop_id;
        private String shop_password;
        /**
         * Used as a counter; updateReviewCount writes it back plus one.
         */
        private int status;

        /**
         * The cursor row must include every column named above.
         */
        public SRR(Cursor cursor) {
                this.id = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_id));
                this.email_phone = cursor.getString(cursor.getColumnIndex(TABLE_NAME_email_phone));
                this.first_name = cursor.getString(cursor.getColumnIndex(TABLE_NAME_first_name));
                this.last_name = cursor.getString(cursor.getColumnIndex(TABLE_NAME_last_name));
                this.submitted_at = cursor.getString(cursor.getColumnIndex(TABLE_NAME_submitted_at));
                this.status = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_status));
                shop_id = cursor.getString(cursor.getColumnIndex(TABLE_NAME_shop_id));
                shop_password = cursor.getString(cursor.getColumnIndex(TABLE_NAME_shop_password));
        }

        /**
         * The id, submission time and shop fields stay at their defaults here; they are only
         * filled when the row is read back from the database.
         */
        public SRR(String email_phone, String first_name, String last_name, int status) {
                this.email_phone = email_phone;
                this.first_name = first_name;
                this.last_name = last_name;
                this.status = status;
        }

        public String getShop_id() {
               return  shop_id;
        }

        // Decrypts the stored shop password with a key derived from app resources
        public String getShop_password(Context context) {
                String secretKey ="";
                try {
                        // Same key as in Review: the first (length / 2 - 1) characters of a string
                        // resource plus the decimal length of the first item of an array resource.
                        // Any failure returns the empty string.
                        secretKey  = context.getResources().getString(R.string.pos_sender_data).substring(0, ( (context.getResources().getString(R.string.pos_sender_data).length()/2)-1)) +  context.getResources().getStringArray(R.array.pos_detail_data)[0].length();
                        return Helper.decrypt(secretKey, shop_password);
                } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return  "";
        }
        public void insertData(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                try {
                     // Shop credentials come from preferences at insert time, not from this
                     // object's fields.
                     dbHelper.insertSRR(email_phone, first_name, last_name, status,PreferenceConnector.getShopID(context), PreferenceConnector.getShopEncPassword(context));
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        public static void removeAllEntriesFromDB(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                dbHelper.deleteAllEntriesOfSRR();
        }


        public static ArrayList<SRR> getSRR(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                return dbHelper.getSRRData(limit);
        }

        public int getId() {
                return id;
        }

        public String getEmail_phone() {
                return email_phone;
        }

        public String getFirst_name() {
                return first_name;
        }

        public String getLast_name() {
                return last_name;
        }

        public String getSubmitted_at() {
                return submitted_at;
        }

        public int getStatus() {
                return status;
        }

        /**
         * Row limit passed by getSRR, so each call fetches one row.
         */
        private static final int limit = 1;


        public static void softDeleteTheGivenEntriesFromDB( SRR srr, Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
              dbHelper.softDeleteSRR(srr.getId());
        }
        /**
         * Writes the in-memory status plus one, so a row loaded with status 0 is stored as 1.
         */
        public static void updateReviewCount( SRR srr, Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                int newCount = srr.getStatus() + 1;
                dbHelper.updateSRRCount(srr.getId(), newCount);
        }
}
