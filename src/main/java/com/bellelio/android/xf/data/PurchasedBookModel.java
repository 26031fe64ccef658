/*
 * Carries CityBookModel's book fields plus mPurchaseDate, which addBook fills as yyyy-MM-dd text.
 */
package com.bellelio.android.xf.data;

/**
 * A book the user bought, with the day of purchase.
 */
public class PurchasedBookModel extends CityBookModel {
	public String mPurchaseDate;
}
