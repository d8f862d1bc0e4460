package org.elvofen.poc.activity.fragments;

/**
 * This is a Dummy class
 */

class DummyClass {

}
