/*
 * Declares an empty placeholder class within the database helper package.
 */
package com.valretro.pdaunity.db.dbhelper;

public class PdaStayTypeDB {
}
