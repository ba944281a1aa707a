package com.dalnetia.vtex.callbacks;

/**
 * Receives messages and is told when they end.
 */
public interface SearchBarListener extends Finishable {

    void onSearchSubmitted(String term);

}
