/*
 * Writes a value and an image id into one row map, overwriting existing keys.
 */
package ui

object ItemEditor {

    /**
     * Puts value under key and img under imgKey.
     */
    fun set(map: HashMap<String, Any>, key: String, value: Any, img: Int, imgKey: String) {
        map[key] = value
        map[imgKey] = img
    }
}
