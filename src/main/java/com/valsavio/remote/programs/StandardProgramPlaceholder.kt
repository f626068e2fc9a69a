/*
 * Program with code 'Z' whose name reads as a heading for the standard programs.
 */
package com.valsavio.remote.programs

class StandardProgramPlaceholder : Program('Z') {
    override val name: String get() {
        return "STANDARD PROGRAMS"
    }
}
