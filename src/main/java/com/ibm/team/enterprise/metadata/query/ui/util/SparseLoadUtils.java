/*
 * Flattens a query select result into a map from each binding's name to its value; bindings
 * without a name are left out.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class SparseLoadUtils {

    public static Map<String, String> parseSelectResult(SelectResult result) {
        Map<String, String> columnValueMap = new HashMap<String, String>();
        ListIterator<Binding> bindings = result.listIterator();
        while (bindings.hasNext()) {
            Binding binding = bindings.next();
            String name = binding.getName();
            if (name != null) {
                // A later binding with the same name replaces the earlier value, so each name
                // keeps only its last value.
                columnValueMap.put(name, binding.getValue());
            }
        }
        return columnValueMap;
    }
}
