/*
 * Serializable holder of four string fields, each given a Lombok getter and setter, so an instance
 * can be serialized whole.
 */
package com.valretro.pdaunity.activity.taskLoad.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class HewbPackageTaskNo implements Serializable {
    @Getter
    @Setter
    private String ewbNo;
    @Getter
    @Setter
    private String hewbNo;
    @Getter
    @Setter
    private String packageTaskNo;
    @Getter
    @Setter
    private String materialNo;
}
