/*
 * Declares an empty final class in the load-task package, with no fields or methods.
 */
package com.valretro.pdaunity.activity.taskLoad;

public final class LoadTrayWaybillActivity$$ExternalSyntheticBackport0 {
}
