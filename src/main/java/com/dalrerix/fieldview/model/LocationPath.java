/*
 * Keeps an ordered trail of locations from outermost to latest. The at method is the main entry
 * point: it trims the trail back to a location already present, swaps in a location whose parentId
 * matches an existing entry, or appends a new one. It returns the entries that fell off the end.
 * Matching relies on Location.equals, that is, on elementId.
 */
package com.dalrerix.fieldview.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationPath {

    private final List<Location> path = new ArrayList<>();

    public void addToPath(Location location) {
        path.add(location);
    }

    /**
     * If location is absent, indexOf gives -1 and the sublist starts at 0, so the whole path is
     * dropped and returned.
     */
    public List<Location> dropAfter(Location location) {

        int indexOfLocation = path.indexOf(location);

        // The copy must be taken before clear(), because the subList view is backed by path.
        ArrayList<Location> dropped = new ArrayList<>(path.subList(indexOfLocation + 1, path.size()));

        path.subList(indexOfLocation + 1, path.size()).clear();

        return Collections.unmodifiableList(dropped);
    }

    public List<Location> getPath() {
        return Collections.unmodifiableList(path);
    }

    /**
     * Take a path of A,B,C. at(B) leaves A,B and returns C. at(D), where D shares B's parent,
     * gives A,D and returns C; B itself is not in the returned list. at(E) with a new parent
     * appends E and returns an empty list.
     */
    public List<Location> at(Location location) {
        if (path.contains(location)) {
            // Found so trim back and return forgotten locations
            return dropAfter(location);
        } else if (null != atSameLevel(location)) {
            // Replace anything at same level and return forgotten locations
            replace(atSameLevel(location), location);
            return dropAfter(location);
        } else {
            addToPath(location);
            return Collections.<Location>emptyList();
        }
    }

    /**
     * Returns the first entry, scanning from the outermost end, whose parentId equals the given
     * one.
     */
    private Location atSameLevel(Location location) {
        for (Location existing : path) {
            if (existing.getParentId() == location.getParentId()) {
                return existing;
            }
        }
        return null;
    }

    private void replace(Location replacee, Location replacement) {
        int position = path.indexOf(replacee);
        path.set(position, replacement);
    }

    public int getDepth() {
        return path.size();
    }

    public void clear() {
        path.clear();
    }

    public boolean contains(Location location) {
        return path.contains(location);
    }

    /**
     * On an empty path this returns a new blank Location with id 0 instead of null.
     */
    public Location lastElement() {
        if (path.size() > 0) {
            return path.get(path.size() - 1);
        } else {
            return new Location();
        }

    }
}
