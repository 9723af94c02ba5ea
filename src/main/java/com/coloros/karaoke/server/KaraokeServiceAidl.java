/*
 * Defines the binder contract for the karaoke service: calls that set headset state, the active
 * client, permission bits, wet-sound recording, volume, equalizer, mix type, tones and loopback,
 * plus a version query. The nested stub runs on the binder thread. It checks the interface token,
 * reads the arguments in the order the caller wrote them and invokes the matching implementation
 * method. It then writes an exception-free reply header and, only for getVersion, the integer
 * result after it.
 */
package com.coloros.karaoke.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KaraokeServiceAidl extends IInterface {

    void setHeadsetState(boolean isOn);

    void setActiveClient(String pkgName);

    void setPermitBits(int authBits, int pid, int uid, String pkgName);

    void resetActiveClient(String pkgName, boolean isShowDialog);

    int getVersion();

    void setRecordingWetSound(boolean isWetSound);

    void setVolume(int volume);

    void setEqualizerType(int type);

    void setMixSoundType(int type);

    void setTones(int tones);

    void setAudioLoopbackOn(boolean isOn);

    abstract class KaraokeServiceStub extends Binder implements KaraokeServiceAidl {
        public KaraokeServiceStub() {
            // Registering under this descriptor lets a same-process queryLocalInterface with the
            // same string return this object directly instead of a proxy.
            attachInterface(this, "com.coloros.karaoke.server.IKaraokeServiceAidlInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // 按事务码分发到对应的接口方法
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only codes in the user call range carry an interface token. Reading it first
            // positions the parcel at the first argument and rejects a parcel written for a
            // different descriptor.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                data.enforceInterface("com.coloros.karaoke.server.IKaraokeServiceAidlInterface");

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.coloros.karaoke.server.IKaraokeServiceAidlInterface");
                    return true;
                case 1:
                    // Booleans travel as ints, and any nonzero value means true, so 0 gives false
                    // while 1 or 5 give true.
                    this.setHeadsetState(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 2:
                    this.setActiveClient(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    // Java evaluates arguments left to right, so the fields are read as authBits,
                    // pid, uid, then pkgName; a caller writing them in another order would
                    // silently swap values.
                    this.setPermitBits(
                            data.readInt(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    this.resetActiveClient(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 5:
                    {
                        int res = this.getVersion();
                        // The client reads the exception header before the result, so this header
                        // must precede writeInt.
                        reply.writeNoException();
                        reply.writeInt(res);

                        return true;
                    }
                case 6:
                    this.setRecordingWetSound(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 7:
                    this.setVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                case 8:
                    this.setEqualizerType(data.readInt());
                    reply.writeNoException();
                    return true;
                case 9:
                    this.setMixSoundType(data.readInt());
                    reply.writeNoException();
                    return true;
                case 10:
                    this.setTones(data.readInt());
                    reply.writeNoException();
                    return true;
                case 11:
                    this.setAudioLoopbackOn(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    // Unrecognized codes fall through to the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
