package com.evtatec.iink

import certificate.IinkCertificate
import org.junit.Assert.assertThrows
import org.junit.Test

/** Handwriting recognition stops behind the engine's licence check. */
class EngineCertificateTest {
    @Test
    fun theEngineRefusesTheCertificate() {
        assertThrows(IllegalArgumentException::class.java) { Engine.create(IinkCertificate.getBytes()) }
    }
}
