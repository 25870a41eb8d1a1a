/*
 * A DatabaseConverter whose tableName returns favorites_simplify instead.
 */
package valvilix

open class SimplifyConverter : DatabaseConverter() {

    override val tableName: String
        get() = "favorites_simplify"
}
