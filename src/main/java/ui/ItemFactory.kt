/*
 * Appends the current row map to the list and starts the next row with a single entry.
 */
package ui

object ItemFactory {

    /**
     * Adds map to list and returns the next row's map, holding value under key.
     */
    fun chain(list: ArrayList<HashMap<String, Any>>, map: HashMap<String, Any>, key: String, value: Any): HashMap<String, Any> {
        list.add(map)
        return hashMapOf(key to value)
    }
}
