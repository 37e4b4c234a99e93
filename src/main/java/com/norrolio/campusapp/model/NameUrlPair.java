package com.norrolio.campusapp.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to represent pair of name and url of the document
 *
 */
public class NameUrlPair {

    private String name;
    private String url;
    private String roundName;

    /**
     * Gets the list of name-url pairs from map
     *
     * @param map
     * @param roundName
     * @return the list of name-url pairs
     */
    public static List<NameUrlPair> getNameUrlPairsFromMap(Map<String, String> map, String roundName) {
        // The result follows the map's key iteration order, which a HashMap does not fix. Every
        // pair gets the same roundName. A null map throws NullPointerException.
        List<NameUrlPair> nameUrlPairs = new ArrayList<>();
        Iterator<String> mapIterator = map.keySet().iterator();
        NameUrlPair nameUrlPair;
        String reportName;
        String url;

        while (mapIterator.hasNext()) {
            reportName = mapIterator.next();
            url = map.get(reportName);
            nameUrlPair = new NameUrlPair(reportName, url, roundName);
            nameUrlPairs.add(nameUrlPair);
        }

        return nameUrlPairs;
    }

    public NameUrlPair(String name, String url, String roundName) {
        this.name = name;
        this.url = url;
        this.roundName = roundName;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getRoundName() {
        return roundName;
    }
}
