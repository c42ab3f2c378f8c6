/*
 * Declares an empty class with no fields or methods.
 */
package com.lanmedex.bnatfollowapp.adapter;

public class Seen {
}
