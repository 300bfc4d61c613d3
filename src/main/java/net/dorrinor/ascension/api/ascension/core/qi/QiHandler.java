package net.dorrinor.ascension.api.ascension.core.qi;

/// Qi data container.
///
/// Read/write data from/to it on both sides.
public interface QiHandler {


    /// Attempts to consume some qi amount from this holder.
    ///
    /// @return `true` if the container contained enough qi to be consumed.
    boolean tryConsume(int qiRequired);

    /// Attempts to add qi to the qi handler.
    ///
    /// @return The used amount of qi.
    int insertQi(int qi);

    /// Attempts to remove qi from the qi handler.
    ///
    /// @return The removed amount of qi.
    int extractQi(int qi);


    /// Return the qi amount this handler filled with.
    long getQi();


    /// Return the qi amount this handler can hold
    long getCapacity();


    /// Check is the handler is full
    boolean isFull();
}
