package com.ralmerex.config;

/**
 * A page that can search: the keyword is handed over first, then the search is run.
 */
public interface SearchListener {
    void setSearchKeyword(String keyword);

    void onSearch();
}
