/*
 * Checks generated protobuf messages at the wire level. One message's bytes must parse as another
 * message that shares its field numbers. Fields must land on the expected numbers. A hand-written
 * encoding must parse and re-encode byte for byte.
 */
package ad.messages

import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class MessagesTest {
    @Test
    fun `a MethodRef reads back as a NamedConfig with the same name and config`() {
        val params = ByteString.copyFrom(byteArrayOf(1, 0, -1))
        val bytes = MethodRef.newBuilderInstance()
            .setName("load").setParams(params).setClassName("a.B").build().toByteArray()
        // NamedConfig offers no parseFrom nor getDefaultInstance: its parser hangs off the registered default.
        val default = NamedConfig::class.java.getDeclaredField("DEFAULT_INSTANCE")
            .apply { isAccessible = true }.get(null) as NamedConfig
        // The assertions hold only if name and params sit on the field numbers that NamedConfig
        // reads as name and config.
        val config = default.parserForType.parseFrom(bytes)
        assertEquals("load", config.name)
        assertEquals(params, config.config)
    }

    @Test
    fun `a Size puts width on field 1 and height on field 2`() {
        val input = CodedInputStream.newInstance(
            Size.newBuilderInstance().setHeight(300).setWidth(3).build().toByteArray())
        // A tag is the field number shifted left 3, with the wire type in the low bits; varint is
        // type 0, so field 1 reads as 8. Width comes first although it was set second, because
        // fields are written in field-number order.
        assertEquals(1 shl 3, input.readTag())
        assertEquals(3, input.readInt32())
        assertEquals(2 shl 3, input.readTag())
        assertEquals(300, input.readInt32())
        // readTag returns 0 at end of input, showing that no other field was written.
        assertEquals(0, input.readTag())
    }

    @Test
    fun `a ContentMessage parses version and content and encodes them back`() {
        val content = ByteString.copyFromUtf8("<html/>")
        val out = ByteArrayOutputStream()
        // Writes field 1 as varint 7 and field 2 as length-delimited bytes, without going through
        // the generated builder.
        CodedOutputStream.newInstance(out).apply { writeInt32(1, 7); writeBytes(2, content); flush() }
        val bytes = out.toByteArray()
        val message = ContentMessage.getDefaultInstance().parserForType.parseFrom(bytes)
        assertEquals(7, message.version)
        assertEquals(content, message.content)
        // Equal bytes show that re-encoding keeps the same field order and encodings.
        assertArrayEquals(bytes, message.toByteArray())
    }
}
