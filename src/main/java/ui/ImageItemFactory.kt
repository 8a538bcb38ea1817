/*
 * Stores an image id in one row map, appends a separately passed map to the list, and returns a
 * fresh empty map.
 */
package ui

object ImageItemFactory {

    /**
     * Puts img into map under key, adds added to list and returns a new empty map for the next row.
     */
    fun chain(img: Int, map: HashMap<String, Any>, key: String, list: ArrayList<HashMap<String, Any>>, added: HashMap<String, Any>): HashMap<String, Any> {
        map[key] = img
        list.add(added)
        return hashMapOf()
    }
}
