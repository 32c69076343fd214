/*
 * Wraps MembershipRegistrationData in an OutgoingMessage for each of the three membership methods.
 * Only registration carries authentication info; the others send the membership type alone. No
 * state is kept.
 */
package com.velvino.common.model.auth.registration;

import com.velvino.common.model.api.MembershipType;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.auth.AuthenticationInfo;

/**
 * Membership registrations (type REGISTRATION, category MEMBERSHIPS), told apart by method.
 */
public class RegistrationHelper {

    /**
     * Registers a membership with a passcode.
     */
    public static OutgoingMessage<MembershipRegistrationData> createRegisterMembershipRequest(String trackingId,
            AuthenticationInfo authenticationInfo, MembershipType membershipType) {
        // The helper takes authenticationInfo before membershipType, but the constructor takes
        // them the other way round; the arguments are swapped here on purpose to match.
        return new OutgoingMessage<>(new MembershipRegistrationData(trackingId, MessageMethod.REGISTER, membershipType,
                authenticationInfo));
    }

    /**
     * Asks for a membership.
     */
    public static OutgoingMessage<MembershipRegistrationData> createRequestMembershipRequest(String trackingId,
            MembershipType membershipType) {
        // Null authentication info, so the payload has no "authentication_info" key.
        return new OutgoingMessage<>(new MembershipRegistrationData(trackingId, MessageMethod.REQUEST, membershipType, null));
    }

    public static OutgoingMessage<MembershipRegistrationData> createRemoveRegisteredMembershipRequest(String trackingId,
            MembershipType membershipType) {
        // Method REMOVE; like REQUEST it carries no authentication info.
        return new OutgoingMessage<>(new MembershipRegistrationData(trackingId, MessageMethod.REMOVE, membershipType, null));
    }
}
