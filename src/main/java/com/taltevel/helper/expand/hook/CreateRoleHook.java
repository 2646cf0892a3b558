/*
 * One-method callback receiving the parameters of a newly created role.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.modle.CreateRoleParams;

/**
 * Callback for the CreateRole event.
 */
public interface CreateRoleHook {
    void createRole(CreateRoleParams createRoleParams);
}
