/*
 * Holds a RAL group's code, name and display color, plus a replaceable list of member colors that
 * starts empty.
 */
package pl.torvitec.colorharmony.colors.domain

class RalGroup (
    val color: Int,
    val code: String,
    val name: String
) {
    var colors: List<RalColor> = ArrayList()
}
