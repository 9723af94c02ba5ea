/*
 * Defines the karaoke control contract and the receiving side of its Binder protocol.
 * KaraokeServiceAidlStub decodes each incoming Parcel by transaction code, reads the arguments in
 * the order the caller wrote them, calls the matching interface method, and then writes a
 * no-exception header and any result. Subclasses supply the method bodies. Codes 1 to 11 are the
 * only ones handled here. All others go to Binder.
 */
package com.oplus.karaoke.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KaraokeServiceAidlInterface extends IInterface {
    void resetActiveClient(String pkgName, boolean isShowDialog);

    void setActiveClient(String pkgName);

    void setAudioLoopbackOn(boolean isOn);

    void setEqualizerType(int type);

    void setHeadsetState(boolean isOn);

    void setMixSoundType(int type);

    void setPermitBits(int authBits, int pid, int uid, String pkgName);

    void setRecordingWetSound(boolean isWetSound);

    void setTones(int tones);

    void setVolume(int volume);

    int getVersion();

    /**
     * Codes are tied to methods by the switch below, not by the order in which the interface
     * declares them, so the remote caller must use the same numbering.
     */
    public static abstract class KaraokeServiceAidlStub extends Binder implements KaraokeServiceAidlInterface {
        public KaraokeServiceAidlStub() {
            // Registers the descriptor so that queryLocalInterface in the same process can return
            // this object directly instead of a proxy.
            attachInterface(this, "com.oplus.karaoke.server.IKaraokeServiceAidlInterface");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // User transaction codes (1 to 0x00ffffff) must begin with the interface token.
            // enforceInterface throws SecurityException when the token does not match, before any
            // argument is read.
            if (!(code < 1 || code > 16777215)) {
                data.enforceInterface("com.oplus.karaoke.server.IKaraokeServiceAidlInterface");
            }
            // INTERFACE_TRANSACTION: report the descriptor
            if (code == 1598968902) {
                reply.writeString("com.oplus.karaoke.server.IKaraokeServiceAidlInterface");
                return true;
            }
            // Booleans travel as ints: any nonzero value means true. For example, a caller writing
            // 1 sets enabled to true, and 0 leaves it false. The variable is local, so each call
            // starts from false.
            boolean enabled = false;
            switch (code) {
                case 1:
                    if (data.readInt() != 0) {
                        enabled = true;
                    }
                    setHeadsetState(enabled);
                    reply.writeNoException();
                    return true;
                case 2:
                    setActiveClient(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    // Java evaluates arguments left to right, so authBits, pid, uid and then
                    // pkgName are read in exactly the order the client wrote them.
                    setPermitBits(data.readInt(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    // The string has to be read before the flag int, because Parcel reads are
                    // positional and must follow the write order.
                    String pkgName = data.readString();
                    if (data.readInt() != 0) {
                        enabled = true;
                    }
                    resetActiveClient(pkgName, enabled);
                    reply.writeNoException();
                    return true;
                case 5:
                    int version = getVersion();
                    // The exception header must come before the result, because the client reads
                    // it first and only then reads the int.
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case 6:
                    if (data.readInt() != 0) {
                        enabled = true;
                    }
                    setRecordingWetSound(enabled);
                    reply.writeNoException();
                    return true;
                case 7:
                    setVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                case 8:
                    setEqualizerType(data.readInt());
                    reply.writeNoException();
                    return true;
                case 9:
                    setMixSoundType(data.readInt());
                    reply.writeNoException();
                    return true;
                case 10:
                    setTones(data.readInt());
                    reply.writeNoException();
                    return true;
                case 11:
                    if (data.readInt() != 0) {
                        enabled = true;
                    }
                    setAudioLoopbackOn(enabled);
                    reply.writeNoException();
                    return true;
                // Binder.onTransact handles the standard system transactions and returns false for
                // any code it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
