// Stand-in for Baidu's search result base (com.baidu.mapapi.search.core.SearchResult); only the
// error codes the stand-in GeoCoder gives.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
