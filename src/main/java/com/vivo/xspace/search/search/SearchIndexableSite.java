package com.vivo.xspace.search.search;

/**
 * A parent-child pair of screens for the search site map (this app offers none).
 */
public class SearchIndexableSite {
}
