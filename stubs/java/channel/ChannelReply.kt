// Stand-in for Flutter BasicMessageChannel.Reply, joined with messaging.Reply (library not served).
package channel

typealias ChannelReply = messaging.Reply
