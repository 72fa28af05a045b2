package com.torrarix.linkmanager;

/**
 * Thrown when no id can be taken from a link.
 */
public class LinkException extends Exception {
}
