package com.alrarix.tools.ide.SystemProfiler.ui.search;

/**
 * Exception to symbolize that search result 
 * is limited due to too many results
 */
public class SearchResultLimitException extends Exception {

  /**
   * @param message Description of the reason for limited search 
   */
  SearchResultLimitException(String message) {
    // Package-private, so only classes in this package can create it.
    super(message);
  }

}
