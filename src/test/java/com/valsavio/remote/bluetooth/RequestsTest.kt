/*
 * Pins the wire format of request texts and of Requests.resolveResponse, without Android. A text
 * starts with a three-digit method code followed by its arguments. Replies are split the same way
 * and mapped to typed responses holding parsed values. Unknown codes become a StringResponse and
 * texts too short for a code become a NullResponse. Bad or missing arguments throw
 * IllegalArgumentException, some at construction and some only in value().
 */
package com.valsavio.remote.bluetooth

import com.valsavio.remote.bluetooth.requests.GetUserProgramModeRunTime
import com.valsavio.remote.bluetooth.requests.Requests
import com.valsavio.remote.bluetooth.requests.SetActiveProgram
import com.valsavio.remote.bluetooth.requests.SetName
import com.valsavio.remote.bluetooth.requests.SetRemoteFunctionOption
import com.valsavio.remote.bluetooth.requests.SetUserProgramFlashMode
import com.valsavio.remote.bluetooth.requests.SetUserProgramModeRunTime
import com.valsavio.remote.bluetooth.requests.TurnLightOff
import com.valsavio.remote.bluetooth.requests.TurnLightOn
import com.valsavio.remote.bluetooth.responses.GetActiveProgramResponse
import com.valsavio.remote.bluetooth.responses.GetBatteryPercentageResponse
import com.valsavio.remote.bluetooth.responses.GetNameResponse
import com.valsavio.remote.bluetooth.responses.GetProductResponse
import com.valsavio.remote.bluetooth.responses.GetRemoteFunctionOptionResponse
import com.valsavio.remote.bluetooth.responses.GetUserProgramFlashModeResponse
import com.valsavio.remote.bluetooth.responses.GetUserProgramModeRunTimeResponse
import com.valsavio.remote.bluetooth.responses.NullResponse
import com.valsavio.remote.bluetooth.responses.SetActiveProgramResponse
import com.valsavio.remote.bluetooth.responses.SetNameResponse
import com.valsavio.remote.bluetooth.responses.SetRemoteFunctionOptionResponse
import com.valsavio.remote.bluetooth.responses.SetUserProgramFlashModeResponse
import com.valsavio.remote.bluetooth.responses.SetUserProgramModeRunTimeResponse
import com.valsavio.remote.bluetooth.responses.StringResponse
import com.valsavio.remote.bluetooth.responses.ValueResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RequestsTest {
    /**
     * Casts to ValueResponse to reach the parsed value; a reply of any other kind fails the cast
     * and so the test.
     */
    private fun value(payload: String) = (Requests.resolveResponse(payload) as ValueResponse<*>).value

    @Test
    fun requestTexts() {
        // Method codes here: 002 name, 005 active program, 021 option, 011 flash mode, 030 on, 031
        // off, 015 and 016 get and set run time.
        assertEquals("002Den", SetName("Den").value())
        assertEquals("0055", SetActiveProgram('5').value())
        assertEquals("0214", SetRemoteFunctionOption(4).value())
        assertEquals("01112", SetUserProgramFlashMode('1', 2).value())
        assertEquals("0301", TurnLightOn(TurnLightOn.MODE_1).value())
        assertEquals("031", TurnLightOff().value())
        assertEquals("01512", GetUserProgramModeRunTime('1', 2).value())
        // Program '2', mode 3, minutes zero-padded to four digits (45 gives 0045), then R for
        // reflex on or C for off.
        assertEquals("016230045R", SetUserProgramModeRunTime('2', 3, 45, true).value())
        // Run times are capped at four digits.
        assertEquals("016119999C", SetUserProgramModeRunTime('1', 1, 12000, false).value())
    }

    @Test
    fun invalidOrMissingArgumentsAreRefused() {
        // Each call is wrapped in a lambda because some throw in the constructor and others only
        // when value() builds the text; option 6, flash mode 3 and modes 4 and 0 are out of range.
        val refused = listOf(
                { SetRemoteFunctionOption(6).value() }, { SetRemoteFunctionOption().value() },
                { SetUserProgramFlashMode('1', 3) }, { SetUserProgramModeRunTime('1', 4, 10, false) },
                { SetUserProgramModeRunTime('1', 1).value() }, { GetUserProgramModeRunTime('1', 0) },
                { GetUserProgramModeRunTime().value() }, { SetName().value() }, { TurnLightOn().value() })
        refused.forEachIndexed { i, call ->
            assertTrue("case $i", runCatching { call() }.exceptionOrNull() is IllegalArgumentException)
        }
    }

    @Test
    fun repliesResolveToTypedResponses() {
        assertEquals(GetNameResponse::class, Requests.resolveResponse("001Porch ")::class)
        // The trailing space of the reply is trimmed from the name.
        assertEquals("Porch", value("001Porch "))
        // The digit after 006 picks the product; 2 and 3 name two products, and an unknown 9 maps
        // to UNKNOWN rather than failing.
        assertEquals(Device.Product.SIXP_REFLEX_SYNC_2018, value("0062"))
        assertEquals(Device.Product.MAXXD_REFLEX_SYNC_2018, value("0063"))
        assertEquals(Device.Product.UNKNOWN, value("0069"))
        assertEquals(GetBatteryPercentageResponse::class, Requests.resolveResponse("00375")::class)
        assertEquals(75, value("00375"))
        // These responses are equal to freshly built ones, so a pass means the parsed code or
        // number matches.
        assertEquals(GetActiveProgramResponse('5'), Requests.resolveResponse("0045"))
        assertEquals(SetActiveProgramResponse('7'), Requests.resolveResponse("0057"))
        assertEquals(GetRemoteFunctionOptionResponse(3), Requests.resolveResponse("0203"))
        assertEquals(SetRemoteFunctionOptionResponse(5), Requests.resolveResponse("0215"))
        assertEquals(SetNameResponse::class, Requests.resolveResponse("002Den")::class)
        assertEquals("Den", value("002Den"))
    }

    @Test
    fun userProgramRepliesKeepProgramModeMinutesAndReflexFlag() {
        // Letter codes A and B are the user programs 1 and 2; the flag follows the four digits.
        assertEquals(GetUserProgramModeRunTimeResponse('2', 3, 45, true), Requests.resolveResponse("015B30045R"))
        assertEquals(GetUserProgramModeRunTimeResponse('1', 1, 120, false), Requests.resolveResponse("015110120C"))
        assertEquals(SetUserProgramModeRunTimeResponse('1', 2, 120, true), Requests.resolveResponse("016120120R"))
        // 010A2 gives program '1' with flash mode 2; 01120 gives program '2' with flash mode 0.
        assertEquals(GetUserProgramFlashModeResponse('1', 2), Requests.resolveResponse("010A2"))
        assertEquals(SetUserProgramFlashModeResponse('2', 0), Requests.resolveResponse("01120"))
    }

    @Test
    fun unknownAndShortRepliesStayUntyped() {
        // 999 is no known code, so the first three characters stay as method and the rest as
        // value.
        val unknown = Requests.resolveResponse("999xyz") as StringResponse
        assertEquals("999", unknown.method)
        assertEquals("xyz", unknown.value)
        // 0301 stays untyped too; method and value joined give back the whole text.
        assertEquals("0301", (Requests.resolveResponse("0301") as StringResponse).let { it.method + it.value })
        // Two characters are too few for a method code.
        assertTrue(Requests.resolveResponse("ab") is NullResponse)
    }
}
