/*
 * Pairs a list of select results with a total count; the fields start as null and zero.
 */
package com.ibm.team.enterprise.metadata.query.ui;

import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import java.util.List;

public class QueryResult {
    public List<SelectResult> result = null;
    public int totalResults = 0;
}
