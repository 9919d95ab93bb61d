/*
 * Stand-in for the mode enum of the outside date-picker library (cn.aigestudio.datepicker), which
 * no registry serves: only the value this app uses.
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    /** One tap picks one date. */
    SINGLE
}
