/*
 * Serializable type with no fields or methods, so it carries no state.
 */
package com.valretro.pdaunity.model.integratedQuery;

import java.io.Serializable;

public class IntegratedQueryModel implements Serializable {
}
