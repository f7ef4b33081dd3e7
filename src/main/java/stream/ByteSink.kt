package stream

import java.io.DataOutput

/** Where protobuf writing puts its bytes: any DataOutput, one byte or a whole ByteSequence at a time. */
typealias ByteSink = DataOutput

typealias ByteSequence = ByteArray
