// Stand-in for the Pailedi pay SDK's UserEntity (not served by any registry here). APPub only
// receives it in LoginListener, so it has no members.
package com.pld.paysdk.old.model;

public class UserEntity {
}
