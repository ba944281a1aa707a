package com.dalnetia.vtex.callbacks;

/**
 * Receives the search term submitted in the search bar, and is told when the bar is done.
 */
public interface MessageListener extends Finishable {

    void onSearchSubmitted(String term);

}
