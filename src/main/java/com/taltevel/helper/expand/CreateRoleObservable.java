/*
 * Add and remove for CreateRoleHook, plus a notify taking the same CreateRoleParams that
 * createRole receives.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.modle.CreateRoleParams;

/**
 * Registration and notification of CreateRole hooks.
 */
public interface CreateRoleObservable {
    void addCreateRole(CreateRoleHook createRole);

    void removeCreateRole(CreateRoleHook createRole);

    void notifyCreateRole(CreateRoleParams createRoleParams);
}
