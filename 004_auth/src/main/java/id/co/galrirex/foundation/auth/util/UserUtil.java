/*
 * Answers role questions about a user by matching the names of Role objects exactly against the
 * constant role names below. containsRole is the shared lookup behind every is-check and behind
 * limitedUserAdministration. readOnlyAdministration compares the limited flags of two users.
 * populateAvailableRoles filters a role list down to the roles whose names appear as labels in a
 * LabelValue list.
 */
package id.co.galrirex.foundation.auth.util;

import id.co.galrirex.foundation.auth.model.Role;
import id.co.galrirex.foundation.base.model.LabelValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class UserUtil {
	
	public static final String _DEFAULT_ROLE_SUPERUSER_NAME = "ROLE_SUPERUSER";
    public static final String _DEFAULT_ROLE_ADMINISTRATOR_NAME = "ROLE_ADMINISTRATOR";
    public static final String _DEFAULT_ROLE_USER_ADMINISTRATOR_NAME = "ROLE_USER_ADMINISTRATOR";
    public static final String _DEFAULT_ROLE_DISTRICT_USER_ADMINISTRATOR_NAME = "ROLE_DISTRICT_USER_ADMINISTRATOR";
    public static final String _DEFAULT_ROLE_TRAVEL_AGENT_USER_ADMINISTRATOR_NAME = "ROLE_TRAVEL_AGENT_USER_ADMINISTRATOR";
    public static final String _DEFAULT_ROLE_HO_APPROVAL = "ROLE_HO_APPROVAL";
    public static final String _DEFAULT_ROLE_BO_APPROVAL = "ROLE_BO_APPROVAL";
    public static final String _DEFAULT_ROLE_GENERALI_TRAINER = "ROLE_GENERALI_TRAINER";

    /**
     * Returns true at the first non-null role whose non-empty name equals roleToFind, compared
     * case-sensitively. A null set, a null roleToFind or an empty set gives false, and null roles
     * or roles with empty names are skipped.
     */
    public static boolean containsRole(Set<Role> roles, String roleToFind) {
        boolean roleFound = false;
        if(roles != null && roleToFind != null) {
            Iterator<Role> iter = roles.iterator();
            Role role;
            while(iter.hasNext()) {
                role = iter.next();

                if(role != null && StringUtils.isNotEmpty(role.getName())) {
                    if(role.getName().equals(roleToFind)) {
                        return true;
                    }
                }
            }
        }
        return roleFound;
    }

    /**
     * Gives false only when the set holds the superuser, administrator or user administrator role.
     * The district user administrator branch and the fallback both give true, so a set with only
     * ROLE_DISTRICT_USER_ADMINISTRATOR is limited, and so is a null set.
     */
    public static boolean limitedUserAdministration(Set<Role> roles) {
        boolean limited = true;
        if(containsRole(roles, _DEFAULT_ROLE_SUPERUSER_NAME)) {
            limited = false;
        } else if(containsRole(roles, _DEFAULT_ROLE_ADMINISTRATOR_NAME)) {
            limited = false;
        } else if(containsRole(roles, _DEFAULT_ROLE_USER_ADMINISTRATOR_NAME)) {
            limited = false;
        } else if(containsRole(roles, _DEFAULT_ROLE_DISTRICT_USER_ADMINISTRATOR_NAME)) {
            limited = true;
        } else {
            limited = true;
        }
        return limited;
    }

    public static boolean isAirlineUserAdministrator(Set<Role> roles) {
        boolean result = false;
        if(containsRole(roles, _DEFAULT_ROLE_USER_ADMINISTRATOR_NAME)) {
            result = true;
        }
        return result;
    }

    public static boolean isDistrictUserAdministrator(Set<Role> roles) {
        boolean result = false;
        if(containsRole(roles, _DEFAULT_ROLE_DISTRICT_USER_ADMINISTRATOR_NAME)) {
            result = true;
        }
        return result;
    }

    /**
     * Keeps each role from listRole whose name equals some label in listCurrentAvailableRole, in
     * listRole's order. The inner loop stops at the first match, so a role is added at most once
     * even if its label repeats. Neither list may be null, and neither may any role's name, or a
     * NullPointerException is thrown.
     */
    public static List<Role> populateAvailableRoles(List<Role> listRole, List<LabelValue> listCurrentAvailableRole) {
        List<Role> listAvailableRole = new ArrayList<>();
        Iterator<Role> iterRole = listRole.iterator();
        while(iterRole.hasNext()) {
            Role role = iterRole.next();
            boolean found = false;
            Iterator<LabelValue> iterCurrentAvailableRole = listCurrentAvailableRole.iterator();
            while(iterCurrentAvailableRole.hasNext() && !found) {
                LabelValue labelValue = iterCurrentAvailableRole.next();
                if(role.getName().equals(labelValue.getLabel())) {
                    found = true;
                    listAvailableRole.add(role);
                }
            }
        }
        return listAvailableRole;
    }

    /**
     * Read-only holds when a limited current user looks at a non-limited target. For example, a
     * district user administrator viewing an administrator gets true, while an administrator
     * viewing anyone gets false.
     */
    public static boolean readOnlyAdministration(Set<Role> currentUserRoles, Set<Role> targetUserRoles) {
        boolean readOnly = false;
        if (limitedUserAdministration(currentUserRoles) && !limitedUserAdministration(targetUserRoles)) {
            readOnly = true;
        }
        return readOnly;
    }

    public static boolean isTravelAgentUserAdministrator(Set<Role> roles) {
        boolean result = false;
        if(containsRole(roles, _DEFAULT_ROLE_TRAVEL_AGENT_USER_ADMINISTRATOR_NAME)) {
            result = true;
        }
        return result;
    }
    
    public static boolean isHOApproval(Set<Role> roles) {
        boolean result = false;
        if(containsRole(roles, _DEFAULT_ROLE_HO_APPROVAL)) {
            result = true;
        }
        return result;
    }
    
    public static boolean isBOApproval(Set<Role> roles) {
        boolean result = false;
        if(containsRole(roles, _DEFAULT_ROLE_BO_APPROVAL)) {
            result = true;
        }
        return result;
    }
    
    public static boolean isTrainer(Set<Role> roles) {
        boolean result = false;
        System.out.println(">>>>>>>>>> " + _DEFAULT_ROLE_GENERALI_TRAINER);
        if(containsRole(roles, _DEFAULT_ROLE_GENERALI_TRAINER)) {
            result = true;
        }
        return result;
    }
    
    
}
