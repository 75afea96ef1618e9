/*
 * Wraps an SWT PageBook so that pages are created and shown by key. Each page takes the book's
 * colours and menu, and the last key shown is remembered.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.PageBook;

public class PageBookControl
{
	private final PageBook pageBook;
	private final HashMap<Object,Composite> pages;
	private Object currentKey;
	public PageBookControl(Composite parent, int style)
	{
		pageBook = new PageBook(parent, style);
		pages = new HashMap<Object,Composite>();
	}
	
	public PageBook getPageBook() {
		return pageBook;
	}

	public Composite createPage(Object key) {
		Composite page = createPage();
		// Reusing a key replaces the map entry, but the earlier composite stays a child of the
		// book.
		pages.put(key, page);
		return page;
	}
	
	public Composite getPage(Object key) {
		return pages.get(key);
	}
	
	public void showPage(Object key) {
		Composite page = pages.get(key);
		// An unknown key is ignored, which leaves the current page and key unchanged.
		if (page != null) {
			currentKey = key;
			pageBook.showPage(page);
		}
	}
	
	public Object getCurrentPageKey() {
		// Returns null until a page has been shown.
		return currentKey;
	}
	
	private Composite createPage() {
		Composite page = new Composite(pageBook, SWT.NONE);
		page.setBackground(pageBook.getBackground());
		page.setForeground(pageBook.getForeground());
		page.setMenu(pageBook.getMenu());
		return page;
	}
}
