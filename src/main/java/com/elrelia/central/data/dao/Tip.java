/*
 * Immutable value holding one tip's title, short teaser and full text, tagged with its
 * CategoryType; every field is final and set only by the constructor, with no null checks.
 */
package com.elrelia.central.data.dao;

import java.io.Serializable;

public class Tip implements Serializable {

	private final String title;
	private final String teaser;
	private final String text;

	private final CategoryType categoryType;

	public Tip(String title, String teaser, String text, CategoryType categoryType) {
		this.title = title;
		this.teaser = teaser;
		this.text = text;

		this.categoryType = categoryType;
	}

	public String getTitle() {
		return title;
	}

	public String getTeaser() {
		return teaser;
	}

	public String getText() {
		return text;
	}

	public CategoryType getCategoryType() {
		return categoryType;
	}

}
