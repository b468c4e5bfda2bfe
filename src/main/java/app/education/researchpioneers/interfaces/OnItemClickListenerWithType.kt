/*
 * Reports a clicked row's position, with a type code for the chosen action.
 */
package app.education.researchpioneers.interfaces

interface OnItemClickListenerWithType {
    fun onItemClick(position: Int, type: Int)
}
