/*
 * Declares an empty PdaHelper class with no fields or methods.
 */
package com.valretro.pdaunity.utils.tools;

public class PdaHelper {
}
